package androidx.databinding;

/**
 * Stand-in for the interface that the data-binding compiler generates for each app from its
 * binding adapters. This app declares no instance binding adapters, so the interface is empty.
 */
public interface DataBindingComponent {
}
