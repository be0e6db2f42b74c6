// Stand-in for the Adtech mobile SDK's error cause: why a banner failed to load.
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
	INVALID_CONFIGURATION
}
