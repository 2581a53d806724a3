/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk.notifier;

/** Answers an account switch the way LoginNotifier answers a login. */
public interface SwitchAccountNotifier extends LoginNotifier {
}
