// Stand-in for InMobi IMErrorCode: why an ad request failed.
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL
}
