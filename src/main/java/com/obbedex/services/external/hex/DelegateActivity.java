/*
 * Forwards an activity's lifecycle to an ActivityDelegate supplied by the subclass, passing the
 * activity itself so one delegate type can serve several hosts. Each lifecycle callback runs the
 * platform implementation first and then the delegate's hook, so the delegate sees an activity
 * that is already created, started or resumed. finish and onBackPressed go the other way: the
 * delegate is asked first, and returning true consumes the event so the default behaviour is
 * skipped.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class DelegateActivity extends Activity {

    /**
     * Created during construction, before onCreate and before the activity has a window or base
     * context.
     */
    protected final ActivityDelegate delegate;

    public DelegateActivity() {
        // createDelegate runs inside the superclass constructor chain, before subclass field
        // initialisers, so an override must not read subclass instance fields.
        this.delegate = this.createDelegate();
    }

    @Override
    public void finish() {
        // True keeps the activity open; false lets it finish normally.
        if (delegate.finish(this)) {
            return;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data, this);
    }

    public abstract ActivityDelegate createDelegate();

    @Override
    public void onBackPressed() {
        // True means the delegate handled back itself and the activity stays on screen.
        if(delegate.onBackPressed(this)){
            return ;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate.onLowMemory(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        delegate.onRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The persistable form also ends here; the delegate never sees outPersistentState.
        delegate.onSaveInstanceState(outState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop(this);
    }
}
