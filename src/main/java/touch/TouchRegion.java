package touch;

/**
 * An area of the screen where a touch gesture starts or ends; TouchController's subclasses supply them.
 */
public class TouchRegion {
}
