/*
 * Supplies the container width used when a carousel layout is created.
 */
package app.carousel;

public interface ContainerProvider {
    int getContainerWidth();
}
