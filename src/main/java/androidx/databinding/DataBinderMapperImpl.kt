/*
 * Maps an inflated layout's id to the binding class written for it, so the binding library gets an
 * ActivityMediaPickerBinding or ActivityWidgetsPreviewBinding built on the root view. Every other
 * layout, every multi-root layout, every tag and every BR id gets null or 0, so those stay
 * unbound.
 */
package androidx.databinding

import android.view.View
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityMediaPickerBinding
import com.briverex.itime.databinding.ActivityWidgetsPreviewBinding

/** As the data-binding compiler would generate it: DataBindingUtil asks it for each layout's binding. */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_media_picker -> ActivityMediaPickerBinding(component, view)
            R.layout.activity_widgets_preview -> ActivityWidgetsPreviewBinding(component, view)
            else -> null
        }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(id: Int): String? = null
}
