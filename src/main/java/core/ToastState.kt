package core

// The app-wide toast throttle lives in app.calculator.ui.CalculatorUtils2 (lastToastTime).
typealias ToastState = app.calculator.ui.CalculatorUtils2
