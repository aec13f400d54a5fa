/*
 * Implements the same DynamiteModule.zzb.zza callback, again passing each call with unchanged
 * arguments to a static method on DynamiteModule and holding no state.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

final class DynamiteModule$2
        implements DynamiteModule.zzb.zza {

	@Override
	public final int zzA(Context pContext, String pName) {
		return DynamiteModule.zzA(pContext, pName);
	}

	@Override
	public final int zzb(Context pContext, String pName, boolean pPreferRemote)
	throws DynamiteModule.zza {
		// Unlike DynamiteModule$1, this calls DynamiteModule.zzc rather than zzb, and declares
		// DynamiteModule.zza so that exception can reach the caller.
		return DynamiteModule.zzc(pContext, pName, pPreferRemote);
	}

	@Override
	public final DynamiteModule zza(Context pContext, String pName, int pVersion)
	throws DynamiteModule.zza {
		return DynamiteModule.access$2000(pContext, pName, pVersion);
	}
}
