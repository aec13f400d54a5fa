/*
 * Holds a Declaration block; all flow behaviour comes from its superclass.
 */
package app.flow;

import functions.Declaration;

public final class BlockFlow extends kotlinx.coroutines.flow.a_2 {
	public final Declaration block;

	public BlockFlow(Declaration block) {
		this.block = block;
	}
}
