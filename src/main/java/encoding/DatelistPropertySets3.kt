package encoding

// MenuDispatcher names the hidden-string decoder stand-in DatelistPropertySets3.
typealias DatelistPropertySets3 = codec.Decoder
