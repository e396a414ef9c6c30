package androidx.databinding;

/** The data-binding generator's component interface (no binding adapters need an instance here). */
public interface DataBindingComponent {
}
