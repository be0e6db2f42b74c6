// Stand-in for the Facebook SDK's default audience: who sees what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
