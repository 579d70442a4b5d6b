package com.zalrevo.userend.main.data;

/**
 * Declares an empty class with no fields or methods.
 */
public class Score {
}
