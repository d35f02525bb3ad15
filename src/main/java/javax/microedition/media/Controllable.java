package javax.microedition.media;

/**
 * An object whose controls are looked up by name.
 */
public interface Controllable {
    /**
     * The control named controlType ("VolumeControl", "RateControl", "TempoControl"), or null
     * when this object has none of that type.
     */
    Object getControl(String controlType);
}
