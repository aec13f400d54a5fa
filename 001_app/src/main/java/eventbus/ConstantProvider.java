/*
 * Supplies one fixed object, set at construction, from every get call.
 */
package eventbus;

import javax.inject.Provider;

public final class ConstantProvider implements Provider {

	public final Object mValue;

	public ConstantProvider(final Object value) {
		mValue = value;
	}

	@Override
	public Object get() {
		return mValue;
	}

}
