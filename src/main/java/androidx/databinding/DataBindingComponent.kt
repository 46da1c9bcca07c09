package androidx.databinding

/**
 * Written as the data-binding compiler would generate it: the app declares no binding adapters,
 * so the interface has no members.
 */
interface DataBindingComponent
