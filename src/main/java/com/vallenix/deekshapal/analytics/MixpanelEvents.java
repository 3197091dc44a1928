/*
 * Lists three analytics event kinds: screen views, button clicks and completed actions.
 */
package com.vallenix.deekshapal.analytics;

public enum MixpanelEvents {
    SCREENVIEWS,
    BUTTONCLICK,
    ACTIONCOMPLETED
}
