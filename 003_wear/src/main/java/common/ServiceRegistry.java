package common;

import java.util.Hashtable;

/** The running gesture listener service instances, by hash code. */
public class ServiceRegistry {
	public static final Hashtable services = new Hashtable();

	public static void removeService(Object service) {
		synchronized (services) {
			services.remove(service.hashCode());
		}
	}
}
