package encoderconfig;

/**
 * An object that registers encoders for specific types.
 */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {
  /**
   * @param clazz The class type whose objects should be encoded with the given encoder
   * @param encoder The encoder that will handle objects of that type.
   */
  public <U> T registerEncoder(Class<U> clazz, com.google.firebase.encoders.ObjectEncoder<? super U> encoder);
}
