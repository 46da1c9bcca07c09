package androidx.databinding

/** As the data-binding compiler would generate it for an app with no binding adapters. */
interface DataBindingComponent
