package com.gartafen.smarkbtv.controller;

/** Declared by PaymentActivityStripe; nothing uses it yet. */
public class ErrorDialogHandler {
}
