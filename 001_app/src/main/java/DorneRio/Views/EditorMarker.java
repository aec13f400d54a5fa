package DorneRio.Views;

/**
 * Marker interface without members.
 */
public interface EditorMarker {
}
