package store

// Callers name the app's database wrapper DatabaseHelper.
typealias DatabaseHelper = app.calc.store.CalcDatabase
