package com.navbuilder.nb;

/**
 * An event of a navigation session.
 */
public class NavEvent {
}
