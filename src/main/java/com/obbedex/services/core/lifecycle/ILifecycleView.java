/*
 * Marks a screen that receives the back and lifecycle events of SimpleCallback.
 */
package com.obbedex.services.core.lifecycle;

public interface ILifecycleView extends LifecycleFunction.SimpleCallback {

}
