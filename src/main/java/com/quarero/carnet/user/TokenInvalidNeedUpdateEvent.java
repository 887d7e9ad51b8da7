package com.quarero.carnet.user;

/**
 * EventBus event: the server refused the user token, so screens that show the account refresh it.
 */
public class TokenInvalidNeedUpdateEvent {
}
