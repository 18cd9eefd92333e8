package R;

/** A preferences update. */
public class r_2 {}
