/*
 * Back-press hook; GeneralLifecycleFragment implements it by delegating to its provider.
 */
package com.obbedex.services.core;

public interface FragmentBackHandler {
    public boolean onBackPressed();
}
