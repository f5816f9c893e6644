package net.sw;

public interface Ad {
}
