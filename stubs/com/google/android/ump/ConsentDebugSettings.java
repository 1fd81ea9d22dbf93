// Stand-in for UMP's ConsentDebugSettings (UMP is not served here): the app only passes it along.
package com.google.android.ump;

public class ConsentDebugSettings {
}
