/*
 * Two privilege states, DEFAULT and CLOSE, with no fields or behaviour.
 */
package com.zalrevo.userend.api;

public enum Privilege {
    DEFAULT,
    CLOSE
}
