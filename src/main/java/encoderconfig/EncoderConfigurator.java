package encoderconfig;

/** Registers encoders on the given {@link EncoderRegistry}. */
public interface EncoderConfigurator {
  /**
   * Each implementation adds its encoders to the registry passed in.
   */
  void configure(EncoderRegistry<?> in);
}
