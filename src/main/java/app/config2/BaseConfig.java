package app.config2;

/**
 * The outcome fields that every config answer carries.
 */
public class BaseConfig {
    public boolean success;
    public String code;
}
