/*
 * Implements the DynamiteModule.zzb.zza callback by passing each of its three calls, with
 * arguments unchanged, to a static method on DynamiteModule, keeping no state of its own.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

final class DynamiteModule$1 implements DynamiteModule.zzb.zza {

	@Override
	public final int zzA(Context pContext, String pName) {
		return DynamiteModule.zzA(pContext, pName);
	}

	@Override
	public final int zzb(Context pContext, String pName, boolean pPreferRemote) {
		// The preference flag is passed through as given.
		return DynamiteModule.zzb(pContext, pName, pPreferRemote);
	}

	@Override
	public final DynamiteModule zza(Context pContext, String pName, int pVersion) throws DynamiteModule.zza {
		return DynamiteModule.access$1800(pContext, pName, pVersion);
	}
}
