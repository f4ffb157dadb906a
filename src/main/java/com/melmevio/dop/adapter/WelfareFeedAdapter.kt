/*
 * Shows welfare entries in a RecyclerView, replacing the first four entries of whatever list it is
 * given with fixed numbers, icons, titles, descriptions and detail text. Callers hand a collection
 * to setDataItems, which copies it into itemList, rewrites indices 0 to 3 and then signals the
 * RecyclerView to refresh. The RecyclerView then asks getItemCount for the size, creates one
 * WelfareFeedItemView per holder and passes each entry to that view through ViewHolder.bindData.
 */
package com.melmevio.dop.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.melmevio.dop.R
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.views.welfareFeed.WelfareFeedItemView

/**
 * Has a single view type, so every row is built and bound the same way.
 */
class WelfareFeedAdapter : RecyclerView.Adapter<WelfareFeedAdapter.ViewHolder>() {

    /**
     * Backing list for every adapter callback; positions passed to onBindViewHolder index straight
     * into it.
     */
    val itemList = ArrayList<DOPServicesModel.WelfareModel>()

    /**
     * Needs at least four elements: with five, positions 0 to 3 get welfareNumber "1" to "4" and
     * drawables icon1 to icon4 while position 4 keeps whatever the caller supplied, and
     * getItemCount returns 5. With three, itemList[3] throws IndexOutOfBoundsException after the
     * first three entries have already been rewritten and before notifyDataSetChanged runs.
     */
    fun setDataItems(welfareList: Collection<DOPServicesModel.WelfareModel>) {

        // Clearing first makes each call replace the previous contents instead of appending to
        // them.
        itemList.clear()
        // addAll copies references, not objects, so the apply blocks below change the caller's own
        // WelfareModel instances too.
        itemList.addAll(welfareList)

        // Each apply block overwrites welfareNumber, icon, wfImageLogo, name, description and
        // detail on one entry; other properties of the model are left as passed in.
        itemList[0].apply {
            welfareNumber = "1"
            icon = "icon1"
            wfImageLogo = R.drawable.icon1
            name = "ขอรับการสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก"
            description = "มีภาวะยากลำบาก เช่น ฐานะยากจน ถูกทอดทิ้ง ถูกทำร้ายร่างกาย ไม่มีผู้ดูแล"
            // WelfareDetail takes three strings in order; in each block the second is a numbered
            // list of eligibility conditions and the third a numbered list of application steps,
            // with embedded newlines separating the items.
            detail = DOPServicesModel.WelfareDetail(
                    "กรมกิจการผู้สูงอายุจะพิจารณาให้ความช่วยเหลือผู้สูงอายุตามแต่ละกรณี " +
                            "อาทิ พาไปตรวจสุขภาพ ให้คำแนะนำ ปรึกษา พาไปดำเนินคดี ฟื้นฟูร่าง" +
                            "กายจิตใจ ฝึกอาชีพ หรือ การให้เงินช่วยเหลือ เป็นต้น " +
                            "โดยในส่วนของการให้เงินช่วยเหลือแบ่งออกเป็น 2 ประเภท ได้แก่ \n" +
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
                            "หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู \"ข้อมูลส่วนตัว\""

            )
        }

        // Second entry gets number "2" and drawable icon2; the icon string and the drawable id are
        // set as a matching pair for each of the four entries.
        itemList[1].apply {
            welfareNumber = "2"
            icon = "icon2"
            wfImageLogo = R.drawable.icon2
            name = "ขอรับการปรับสภาพแวดล้อมและสิ่งอำนวยความสะดวกของผู้สูงอายุให้เหมาะสมและปลอดภัย"
            description = "มีฐานะยากจน และ มีที่อยู่อาศัยที่ไม่เหมาะสม และไม่ปลอดภัย"
            detail = DOPServicesModel.WelfareDetail(
                    "กรมกิจการผู้สูงอายุสนับสนุนค่าใช้จ่ายในการดำเนินงานปรับปรุงที่พักอาศัยในส่วนต่าง ๆ " +
                            "วงเงินไม่เกิน 22,500 บาท ดังนี้\n" +
                            "- ค่าใช้จ่ายซ่อมแซมบ้านพักผู้สูงอายุ สำหรับผู้สูงอายุเป็นค่าวัสดุและค่าตอบแทน ผู้ช่วยเหลือ (แรงงาน) แห่งละไม่เกิน 20,000 บาท\n" +
                            "- ค่าบริหารจัดการ เช่น ค่าจ้าง หรือ ค่าบริหารจัดการอย่างอื่นที่เกี่ยวข้อง 2,500 บาท",
                    "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                            "2. สัญชาติไทย\n" +
                            "3. มีฐานะยากจน มีที่อยู่อาศัยหรือสภาพแวดล้อมไม่เหมาะสมและไม่ปลอดภัย",
                    "1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อ สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)\n" +
                            "2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ\n" +
                            "3. เจ้าหน้าที่ทำการตรวจสถานที่เพื่อคัดเลือกบ้านพักอาศัยที่ตรงตามเงื่อนไข\n" +
                            "4. ผู้สูงอายุส่งเอกสารยินยอมให้ทำการปรับปรุงบ้านพักอาศัย\n" +
                            "5. เจ้าหน้าที่เริ่มการปรับปรุงบ้านพักอาศัย\n"

            )
        }

        // Third entry, number "3" with drawable icon3; its WelfareDetail arguments use the same
        // three-part order as the other entries.
        itemList[2].apply {
            welfareNumber = "3"
            icon = "icon3"
            wfImageLogo = R.drawable.icon3
            name = "ขอรับการสงเคราะห์ในการสนับสนุนการจัดการศพผู้สูงอายุตามประเพณี"
            description = "สามารถติดต่อรับสิทธิได้ที่ พมจ.ทั่วประเทศ หรือสำนักเขตกรุงเทพฯ"
            detail = DOPServicesModel.WelfareDetail(
                    "กรมกิจการสนับสนับสนุนค่าใช้จ่ายในการจัดการศพผู้สูงอายุตามประเพณีเป็นจำนวนเงิน 2,000 บาท"
                    ,
                    "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n" +
                            "2. สัญชาติไทย\n" +
                            "3. ไม่มีญาติ หรือ มีญาติแต่มีฐานะยากจนไม่สามารถจัดการศพตามประเพณีได้",
                    "1. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุนำเอกสารหลักฐาน ได้แก่ สำเนาบัตรประชาชน บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุ และใบมรณบัตร มายื่นที่หน่วยงานที่ให้บริการ (ภายใน 30 วันนับตั้งแต่วันที่ออกใบมรณบัตร)\n" +
                            "- กรุงเทพมหานคร: สำนักงานเขต สังกัดกรุงเทพมหานคร\n" +
                            "- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์จังหวัด (พมจ.), ที่ว่าการอำเภอ, องค์การบริหารส่วนตำบล (อบต.), เทศบาล หรือเมืองพัทยา\n" +
                            "2. เจ้าหน้าที่ตรวจสอบสิทธิจากฐานข้อมูลจปฐ.\n" +
                            "3. เจ้าหน้าที่ลงตรวจเยี่ยมบ้าน และครอบครัว (เฉพาะกรณีผู้เสียชีวิตไม่อยู่ในฐานข้อมูลจปฐ.)\n" +
                            "4. เจ้าหน้าที่แจ้งผลการพิจารณา\n" +
                            "5. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุมารับเงินช่วยเหลือ"

            )
        }

        // Index 3 is the highest index written, which is why the input must hold at least four
        // entries.
        itemList[3].apply {
            welfareNumber = "4"
            icon = "icon4"
            wfImageLogo = R.drawable.icon4
            name = "ขอรับบริการศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ"
            description = "ไร้บ้าน ยากไร้ ถูกทารุณกรรม ถูกทอดทิ้ง หรือไม่สามารถอยู่กับครอบครัวได้"
            detail = DOPServicesModel.WelfareDetail(
                    "ศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ จะรับผู้สูงอายุที่ประสบปัญหา เช่น ขาดผู้อุปการะเลี้ยงดู ไม่สามารถ ประกอบอาชีพเลี้ยงตนเองได้ ไม่มีที่อยู่อาศัย ฐานะยากจน เข้ามาดูแลโดยไม่คิดค่าบริการ"
                    ,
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
                            "หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู \"ข้อมูลส่วนตัว\""

            )
        }

        // Runs only after all four rewrites succeed, so the RecyclerView rebinds every visible row
        // against the updated list in one pass.
        notifyDataSetChanged()
    }

    /**
     * Counts every entry that was passed in, including any beyond the four rewritten ones; an
     * empty list never reaches this point because setDataItems throws first.
     */
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Delegates all display work to the holder, which forwards the model to its
     * WelfareFeedItemView.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(itemList[position])
    }

    /**
     * Ignores viewType and builds the row view in code from the parent's context rather than
     * inflating a layout resource.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = WelfareFeedItemView(parent.context)
        return ViewHolder(view)
    }

    /**
     * Keeps its own typed reference to the row view so bindData can call WelfareFeedItemView
     * methods without casting itemView.
     */
    class ViewHolder(
            private val mView: WelfareFeedItemView
    ) : RecyclerView.ViewHolder(mView) {

        /**
         * Called from onBindViewHolder each time the holder is reused for a new position, so the
         * view's bindData must reset anything a previous entry set.
         */
        fun bindData(data: DOPServicesModel.WelfareModel) {
            mView.bindData(data)
        }
    }

}
