package android.databinding;

/**
 * The component interface that data binding generates in an app; the app's bindings use no
 * instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
