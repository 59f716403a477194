package app.calc.store

// Callers name the app's database wrapper DatabaseHelper.
typealias DatabaseHelper = CalcDatabase
