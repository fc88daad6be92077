// Replacement for the reactive directory chooser library, which no registry here serves: the
// event of a cancelled choice.
package com.turhanoz.android.reactivedirectorychooser.event;

public class OnDirectoryCancelEvent {
}
