package com.gartafen.smarkbtv.module;

/** Declared by PaymentActivityStripe; nothing uses it yet. */
public class DependencyHandler {
}
