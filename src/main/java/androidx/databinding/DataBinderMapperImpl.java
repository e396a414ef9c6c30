/*
 * Its constructor adds the app's generated mapper, so every layout in the app resolves through
 * this merged mapper.
 */
package androidx.databinding;

/** The data-binding generator's entry mapper, which DataBindingUtil loads: the app's own mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obretia.ride_allinone.DataBinderMapperImpl());
  }
}
