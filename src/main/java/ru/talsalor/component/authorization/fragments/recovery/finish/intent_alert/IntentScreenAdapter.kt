/*
 * Fills a list with one row per resolved app, showing the app's label and icon. getView reuses a
 * recycled row when given one and inflates intent_mail_item otherwise. bindView then fills the row
 * from the ResolveInfo at that position.
 */
package ru.talsalor.component.authorization.fragments.recovery.finish.intent_alert

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import ru.talsalor.R

class IntentScreenAdapter(
    private val ctx: Context, val pm: PackageManager, apps: List<ResolveInfo?>,
) : ArrayAdapter<ResolveInfo?>(ctx, R.layout.intent_mail_item, apps) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (row == null) {
            row = newView(parent)
        }
        bindView(position, row!!)
        return (row)
    }

    private fun newView(parent: ViewGroup): View {
        return (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.intent_mail_item,
            parent,
            false
        )
    }

    /**
     * A null item, or one without activity info, yields an empty package name, which goes to
     * getAppName like any other name.
     */
    private fun bindView(position: Int, row: View) {
        val item = getItem(position)
        val packageName = item?.activityInfo?.packageName ?: ""
        (row.findViewById<View>(R.id.label) as TextView).setText(getAppName(pm, packageName))
        val icon = row.findViewById<View>(R.id.icon) as ImageView
        icon.setImageDrawable(getItem(position)!!.loadIcon(pm))
    }

    /**
     * Turns a package name into its display label; a package the PackageManager cannot find raises
     * NameNotFoundException and gets "(unknown)" instead.
     */
    private fun getAppName(pm: PackageManager, packageName: String): CharSequence {
        var info: ApplicationInfo?
        try {
            info = pm.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            info = null
        }
        if (info != null) {
            return (pm.getApplicationLabel(info))
        }
        return ("(unknown)")
    }
}
