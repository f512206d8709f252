package com.example.ui;

/**
 * What a screen, a panel, a menu, a dialog or a form holds.
 */
public abstract class Widget {
}
