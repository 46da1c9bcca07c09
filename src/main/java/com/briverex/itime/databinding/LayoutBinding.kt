/*
 * Satisfies ViewDataBinding for layouts that only need view lookups: it has zero observable
 * fields, refuses every variable and runs bindings that do nothing.
 */
package com.briverex.itime.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** What the bindings of the app's layouts share: they bind views only, with no variables or expressions. */
abstract class LayoutBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * Tags the root with this binding, so the binding library can find the binding again from the
     * view.
     */
    init {
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
