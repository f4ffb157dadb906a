/*
 * Shows a list of welfare services in a RecyclerView, with one row per entry of the shared
 * `MyWelfareResult.welfare` list. On construction the adapter inserts an extra entry into that
 * list. `onCreateViewHolder` inflates a row and its `ViewHolder` looks up the child views once.
 * `onBindViewHolder` then fills rows 0 to 3 with fixed Thai texts and icons, writes a
 * `WelfareDetail` back into each of those list entries, and picks which status widgets are visible
 * from the entry's status string. Button clicks pass the bound entry to the optional fragment
 * listener, so that listener sees the detail set during binding.
 */
package com.melmevio.dop.utils

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.melmevio.dop.R
import com.melmevio.dop.fragments.MyWelfareFragment
import com.melmevio.dop.fragments.MyWelfareFragment.Companion.WelfareStatus
import com.melmevio.dop.models.DOPServicesModel

/**
 * Holds `mValues` by reference and changes its `welfare` list in place, so the fragment owning
 * that result sees both the inserted entry and the details written during binding. `mBtClick` may
 * be null, in which case the buttons do nothing when tapped.
 */
class MyWelfareRecyclerViewAdapter(private val mValues: DOPServicesModel.MyWelfareResult,
                                    private val mBtClick: MyWelfareFragment.OnBtClickInteractionListener?)
    : RecyclerView.Adapter<MyWelfareRecyclerViewAdapter.ViewHolder>() {

    /**
     * Runs once per adapter instance.
     */
    init {
        // Inserts at index 2 and shifts the old entries at 2 and later up by one. For example,
        // `[a, b, c]` becomes `[a, b, new, c]`, so row 2 always shows this entry and its "icon3"
        // content. `add(2, …)` throws `IndexOutOfBoundsException` when the list has fewer than 2
        // entries. Building a second adapter over the same result inserts a second entry.
        mValues.welfare.add(2, DOPServicesModel.WelfareModel(100, "icon3", "", "", "", "no_button", null))
    }

    /**
     * Every row uses the same layout, so `viewType` is ignored. `false` leaves attaching the view
     * to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_mywelfare_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are recycled, so every visibility that a row can change should be set again on each
     * bind. Here only the request button and the waiting badge are reset before the status branch.
     * The done badge keeps whatever an earlier bind or the layout left.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues.welfare[position]
        holder.mItem = item

        // After this reset, the status branch below only has to show the widget a status needs.
        holder.mBtRequest.visibility = View.INVISIBLE
        holder.mStRequestWaiting.visibility = View.INVISIBLE

        // The shown number is 1-based: position 0 displays "1" and position 3 displays "4".
        holder.mWelfareNumber.text = (position + 1).toString()
        var detail_text = ""
        // Content is chosen by row position, not by any field of the entry. Rows 0 to 3 get fixed
        // texts and icons. Any row at position 4 or later keeps the icon, title and description of
        // the row this view last displayed, and its entry's detail is not set here.
        when (position) {
            0 -> {
                holder.mLogoView.setImageResource(R.drawable.icon1)
                holder.mContentView.text = "ขอรับการสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก"
                holder.mWelfareDescription.text =
                        "มีภาวะยากลำบาก เช่น ฐานะยากจน ถูกทอดทิ้ง ถูกทำร้ายร่างกาย ไม่มีผู้ดูแล"

                // The three constructor arguments are the benefit text, the eligibility rules and
                // the application steps, each built from `\n`-separated lines.
                val detail = DOPServicesModel.WelfareDetail(
                        "กรมกิจการผู้สูงอายุจะพิจารณาให้ความช่วยเหลือผู้สูงอายุตามแต่ละกรณี อาทิ พาไปตรวจสุขภาพ ให้คำแนะนำ ปรึกษา พาไปดำเนินคดี ฟื้นฟูร่างกายจิตใจ ฝึกอาชีพ หรือ การให้เงินช่วยเหลือ เป็นต้น โดยในส่วนของการให้เงินช่วยเหลือแบ่งออกเป็น 2 ประเภท ได้แก่ \n" +
                                "1. ให้เงินช่วยเหลือครั้งละไม่เกิน 500 บาท \n" +
                                "2. ให้เงินสนับสนุนการจัดที่พักอาศัย อาหาร และเครื่องนุ่งห่ม ครั้งละไม่เกิน 2,000 บาท 3 ครั้ง/ปี",
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                                "2. สัญชาติไทย",
                        "1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อหน่วยงานที่ให้บริการ\n" +
                                "- กรุงเทพมหานคร: กลุ่มส่งเสริมสิทธิผู้สูงอายุ กองส่งเสริมและคุ้มครองสิทธิผู้สูงอายุ หรือ ศูนย์พัฒนาการจัดสวัสดิการสังคมบ้านบางแค (ศพส.)\n" +
                                "- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)\n" +
                                "2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ\n" +
                                "3. เจ้าหน้าที่ตรวจเยี่ยม และประเมินรูปแบบการให้ความช่วยเหลือตามความเหมาะสม\n" +
                                "4. เจ้าหน้าที่แจ้งผลการพิจารณาอนุมัติ และนัดหมายเข้ารับการช่วยเหลือ\n" +
                                "5. ผู้สูงอายุรับการช่วยเหลือ\n" +
                                "หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู \"ข้อมูลส่วนตัว\"")
                // Writes into the same object as `item`, so the click listeners below pass an
                // entry whose detail is filled. The detail is written again on every bind of this
                // row.
                mValues.welfare[position].detail = detail
            }
            1 -> {
                holder.mLogoView.setImageResource(R.drawable.icon2)
                holder.mContentView.text = "ขอรับการปรับสภาพแวดล้อมและสิ่งอำนวยความสะดวกของผู้สูงอายุให้เหมาะสมและปลอดภัย"
                holder.mWelfareDescription.text =
                        "มีฐานะยากจน และ มีที่อยู่อาศัยที่ไม่เหมาะสม และไม่ปลอดภัย"
                // `detail_text` is only used as a holder for the first argument in rows 1 and 2.
                detail_text = "กรมกิจการผู้สูงอายุสนับสนุนค่าใช้จ่ายในการดำเนินงานปรับปรุงที่พักอาศัยในส่วนต่าง ๆ วงเงินไม่เกิน 22,500 บาท ดังนี้\n" +
                        "- ค่าใช้จ่ายซ่อมแซมบ้านพักผู้สูงอายุ สำหรับผู้สูงอายุเป็นค่าวัสดุและค่าตอบแทน ผู้ช่วยเหลือ (แรงงาน) แห่งละไม่เกิน 20,000 บาท\n" +
                        "- ค่าบริหารจัดการ เช่น ค่าจ้าง หรือ ค่าบริหารจัดการอย่างอื่นที่เกี่ยวข้อง 2,500 บาท"
                val detail = DOPServicesModel.WelfareDetail(
                        detail_text,
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                                "2. สัญชาติไทย\n" +
                                "3. มีฐานะยากจน มีที่อยู่อาศัยหรือสภาพแวดล้อมไม่เหมาะสมและไม่ปลอดภัย",
                        "1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อ สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)\n" +
                                "2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ\n" +
                                "3. เจ้าหน้าที่ทำการตรวจสถานที่เพื่อคัดเลือกบ้านพักอาศัยที่ตรงตามเงื่อนไข\n" +
                                "4. ผู้สูงอายุส่งเอกสารยินยอมให้ทำการปรับปรุงบ้านพักอาศัย\n" +
                                "5. เจ้าหน้าที่เริ่มการปรับปรุงบ้านพักอาศัย\n")
                mValues.welfare[position].detail = detail
            }
            // After the insertion in `init`, this row is the added entry rather than the caller's
            // third entry.
            2 -> {
                holder.mLogoView.setImageResource(R.drawable.icon3)
                holder.mContentView.text = "ขอรับการสงเคราะห์ในการสนับสนุนการจัดการศพผู้สูงอายุตามประเพณี"
                holder.mWelfareDescription.text =
                        "สามารถติดต่อรับสิทธิได้ที่ พมจ.ทั่วประเทศ หรือสำนักเขตกรุงเทพฯ"
                detail_text = "กรมกิจการสนับสนับสนุนค่าใช้จ่ายในการจัดการศพผู้สูงอายุตามประเพณีเป็นจำนวนเงิน 2,000 บาท"
                val detail = DOPServicesModel.WelfareDetail(
                        detail_text,
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                                "2. สัญชาติไทย\n" +
                                "3. ไม่มีญาติ หรือ มีญาติแต่มีฐานะยากจนไม่สามารถจัดการศพตามประเพณีได้",
                        "1. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุนำเอกสารหลักฐาน ได้แก่ สำเนาบัตรประชาชน บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุ และใบมรณบัตร มายื่นที่หน่วยงานที่ให้บริการ (ภายใน 30 วันนับตั้งแต่วันที่ออกใบมรณบัตร)\n" +
                                "- กรุงเทพมหานคร: สำนักงานเขต สังกัดกรุงเทพมหานคร\n" +
                                "- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์จังหวัด (พมจ.), ที่ว่าการอำเภอ, องค์การบริหารส่วนตำบล (อบต.), เทศบาล หรือเมืองพัทยา\n" +
                                "2. เจ้าหน้าที่ตรวจสอบสิทธิจากฐานข้อมูลจปฐ.\n" +
                                "3. เจ้าหน้าที่ลงตรวจเยี่ยมบ้าน และครอบครัว (เฉพาะกรณีผู้เสียชีวิตไม่อยู่ในฐานข้อมูลจปฐ.)\n" +
                                "4. เจ้าหน้าที่แจ้งผลการพิจารณา\n" +
                                "5. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุมารับเงินช่วยเหลือ")
                mValues.welfare[position].detail = detail
            }
            3 -> {
                holder.mLogoView.setImageResource(R.drawable.icon4)
                holder.mContentView.text = "ขอรับบริการศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ"
                holder.mWelfareDescription.text =
                        "ไร้บ้าน ยากไร้ ถูกทารุณกรรม ถูกทอดทิ้ง หรือไม่สามารถอยู่กับครอบครัวได้"

                val detail = DOPServicesModel.WelfareDetail(
                        "ศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ จะรับผู้สูงอายุที่ประสบปัญหา เช่น ขาดผู้อุปการะเลี้ยงดู ไม่สามารถ ประกอบอาชีพเลี้ยงตนเองได้ ไม่มีที่อยู่อาศัย ฐานะยากจน เข้ามาดูแลโดยไม่คิดค่าบริการ",
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                                "2. สัญชาติไทย\n" +
                                "3. เป็นผู้สูงอายุที่ประสบปัญหา อาทิ ยากจน ไม่มีลูกหลานเลี้ยงดู หรือ โดนทารุณกรรมเป็นต้น",
                        "1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อหน่วยงานที่ให้บริการ\n" +
                                "- กรุงเทพมหานคร: กลุ่มส่งเสริมการจัดการสวัสดิการสังคม กองส่งเสริมสวัสดิการและคุ้มครองสิทธิผู้สูงอายุ\n" +
                                "- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)\n" +
                                "2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ และวิเคราะห์สภาพปัญหาความเดือดร้อนในเบื้องต้น\n" +
                                "3. เจ้าหน้าที่ตรวจเยี่ยม และประเมินผลการให้ความช่วยเหลือ\n" +
                                "4. เจ้าหน้าที่แจ้งผลการพิจารณาอนุมัติ (ผู้สูงอายุต้องรอการยืนยันวันที่เข้ารับการสงเคราะห์จากเจ้าหน้าที่อีกครั้ง)\n" +
                                "5. ผู้สูงอายุเข้ารับการสงเคราะห์ในศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ\n" +
                                "หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู \"ข้อมูลส่วนตัว\"")
                mValues.welfare[position].detail = detail
            }
        }
        // `status` is compared with enum constant names as strings, so a value that matches no
        // constant falls through every branch. In that case the row keeps the state it had after
        // the reset above.
        val ws = item.status

        // Eligible rows show the request button and hide the done badge.
        if(ws == WelfareStatus.eligible.toString()){ // Open status
            holder.mStRequestDone.visibility = View.INVISIBLE
            holder.mBtRequest.visibility = View.VISIBLE
        }
        else if (ws == WelfareStatus.none_eligible.toString()){ // Close status
        }
        else if (ws == WelfareStatus.processing.toString()){
            holder.mStRequestDone.visibility = View.INVISIBLE
            holder.mStRequestWaiting.visibility = View.VISIBLE
        }
        else if (ws == WelfareStatus.no_button.toString()){
            holder.mBtRequest.visibility = View.INVISIBLE
            holder.mStRequestDone.visibility = View.INVISIBLE
        }

        // Listeners are replaced on every bind so that a recycled view reports the entry it now
        // shows, not the one it showed before.
        holder.mBtRequest.setOnClickListener { mBtClick?.onRequestBtnClicked(item) }
        holder.mBtMoreDetail.setOnClickListener { mBtClick?.onMoreDetailClicked(item) }
    }

    /**
     * The count includes the entry inserted in `init`, so it is one more than the list size the
     * caller passed in.
     */
    override fun getItemCount(): Int {
        Log.i("Test", "TTTT")
        return mValues.welfare.size
    }

    /**
     * Looks up each child view once per inflated row, so that binding does not search the view
     * tree again. `mStatusView` and `mWelfareStatus` both refer to the `wfStatus` view.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.welfareTitle)
        val mStatusView: RelativeLayout = mView.findViewById(R.id.wfStatus)
        val mLogoView: ImageView = mView.findViewById(R.id.serviceIconSmall)
        val mStWaitingContentView: TextView = mView.findViewById(R.id.st_waiting_contents)
        val mStRequestIcon: ImageView = mView.findViewById<ImageView>(R.id.st_request_icon)
        val mStRequestDoneIcon: ImageView = mView.findViewById(R.id.st_request_done_icon)
        val mStRequestWaitingIcon: ImageView = mView.findViewById<ImageView>(R.id.st_waiting_icon)
        val mBtRequest: RelativeLayout = mView.findViewById(R.id.bt_request)
        val mStRequestDone: RelativeLayout = mView.findViewById(R.id.st_request_done)
        val mStRequestWaiting: RelativeLayout = mView.findViewById(R.id.st_waiting)
        val mBtMoreDetail: RelativeLayout = mView.findViewById(R.id.bt_more_detail)
        val mWelfareNumber: TextView = mView.findViewById(R.id.compNum)
        val mWelfareStatus: RelativeLayout = mView.findViewById(R.id.wfStatus)
        val mWelfareDescription: TextView = mView.findViewById(R.id.welfareDescription)

        /**
         * Set on each bind to the entry the row currently shows. It stays null until the first
         * bind.
         */
        var mItem: DOPServicesModel.WelfareModel? = null

        /**
         * Adds the current title text to the default holder description, which helps when logging
         * holders.
         */
        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
