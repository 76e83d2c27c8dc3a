/*
 * Callback interface that receives one object of any type to process.
 */
package app.utils;

/**
 * Interface describing an object which can handle a passed in object.
 *
 */
public interface ObjectHandler {
    
    void handle(Object o);
    
}
