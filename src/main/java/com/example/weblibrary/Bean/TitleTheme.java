package com.example.weblibrary.Bean;

/**
 * The colour of the title bar's text and icons: white on a dark bar, or black on a light one.
 */
public enum TitleTheme {
    /**
     * AppTestBase restores white before each test.
     */
    white,
    black
}
