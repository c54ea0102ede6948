package app.astro;

/**
 * A function of time whose root AstroUtils.solveMoonPhase searches; mode selects what is measured.
 */
public interface Evaluate {
    double eval(double x, double dT, int mode);
}
