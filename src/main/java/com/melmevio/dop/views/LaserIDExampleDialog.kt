package com.melmevio.dop.views

import android.app.Activity
import android.app.AlertDialog

import com.melmevio.dop.R

/**
 * Shows where the laser ID is printed on the back of the citizen card.
 */
object LaserIDExampleDialog {

    /**
     * Builds the dialog without showing it. The positive button has a null listener, so tapping
     * it only closes the dialog.
     */
    fun create(activity: Activity): AlertDialog {
        val view = activity.layoutInflater.inflate(R.layout.dialog_laser_id_example, null)

        val db = AlertDialog.Builder(activity)
        db.setTitle(R.string.laser_id_example_title)
        db.setView(view)
        db.setPositiveButton("ตกลง", null)
        return db.create()
    }
}
