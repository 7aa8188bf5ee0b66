package util;

// Type of a MainActivity field that no code reads or writes (declared only).
public final class StateHolder {
}
