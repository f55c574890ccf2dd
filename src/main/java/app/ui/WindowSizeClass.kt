package app.ui

/** Window width classes: below 480dp, below 720dp, and wider. */
enum class WindowSizeClass { Compact, Medium, Expanded }
