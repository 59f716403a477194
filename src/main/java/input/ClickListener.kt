package input

// The unit converter's name for the value fields' touch listener.
typealias ClickListener = listeners.ClickListener
