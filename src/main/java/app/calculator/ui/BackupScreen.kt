package app.calculator.ui

import androidx.fragment.app.Fragment

class BackupScreen : Fragment()
