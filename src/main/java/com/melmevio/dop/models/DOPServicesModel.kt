/*
 * Holds the request and result shapes that the app's service calls send and receive, grouped by
 * feature: login, register, banner, profile, post, welfare and health. Requests carry a token or
 * credentials. Results mostly pair a success flag and an optional message with the payload fields.
 * Only WelfareModel has behavior: its init block matches the icon key against four fixed cases and
 * fills in a number, a drawable, Thai display text and a WelfareDetail, so for those keys the text
 * comes from this code rather than from the values passed in. Nothing here keeps shared state.
 */
package com.melmevio.dop.models

import com.melmevio.dop.R

/**
 * A singleton used only as a namespace; every shape is nested, so callers refer to them as
 * DOPServicesModel.LoginRequestModel and so on.
 */
object DOPServicesModel {

    // LOGIN
    // ====================================================
    data class LoginRequestModel(
        val id: String,
        val password: String
    )

    /**
     * token, name and lastname are nullable, like message, so a caller has to check for null
     * before using them.
     */
    data class LoginResultModel(
        val success: Boolean,
        val message: String?,
        val token: String?,
        val name: String?,
        val lastname: String?
    )

    // REGISTER
    // ====================================================
    data class RegisterResultModel(
        val success: Int,
        val message: String?
    )

    // BANNER
    // ====================================================
    data class GetBannerResultModel(
        val result: Int,
        val datas: Array<BannerModel>
    )

    /**
     * redirect_url is nullable, so a banner may have no target, while url is always present; tital
     * is used as it stands, and renaming any property changes the shape's field names.
     */
    data class BannerModel(
        val tital: String,
        val url: String,
        val redirect_url: String?
    )


    // PROFILE
    // ====================================================
    data class ProfileRequestModel(
        val token: String
    )

    /**
     * Only message is nullable; every profile field is a non-null String, including birth_date,
     * latitude and longitude, so the date and the coordinates are held as text, not as numbers or
     * dates.
     */
    data class ProfileResultModel(
        val success: Boolean,
        val message: String?,
        // ข้อมูลส่วนตัว
        val prefix: String,
        val name: String,
        val lastname: String,
        val id: String,
        // ที่อยู่ปัจจุบัน
        val tel: String,
        val help_request: String,
        val address_no: String,
        val moo: String,
        val soi: String,
        val road: String,
        val tumbol: String,
        val ampur: String,
        val province : String,
        val postal_code: String,
        val birth_date: String,
        val latitude: String,
        val longitude: String
    )

    /**
     * Carries the token plus only the address and contact part of the profile; prefix, name,
     * lastname, id and birth_date from ProfileResultModel are absent, so this request cannot
     * change them.
     */
    data class ProfileUpdateRequestModel(
        val token: String,
        // ที่อยู่ปัจจุบัน
        val tel: String,
        val help_request: String,
        val address_no: String,
        val moo: String,
        val soi: String,
        val road: String,
        val tumbol: String,
        val ampur: String,
        val province : String,
        val postal_code: String,
        val latitude: String,
        val longitude: String
    )

    /**
     * Same shape as PostResultModel, with a Boolean success; the register result instead reports
     * success as an Int, and the banner result uses an Int named result.
     */
    data class ProfileUpdateResultModel(
        val success: Boolean,
        val message: String?
    )


    // POST SERVICES
    // ====================================================
    data class PostResultModel(
        val success: Boolean,
        val message: String?
    )


    // WELFARE SERVICES
    // ====================================================
    data class MyWelfareRequestModel(
        val token: String
    )

    /**
     * welfare is a non-null ArrayList of WelfareModel, and each element rewrites its own display
     * fields when it is constructed.
     */
    data class MyWelfareResult(
        val success: Boolean,
        val message: String?,
        val welfare: ArrayList<WelfareModel>
    )

    /**
     * A plain class, not a data class, so equals, hashCode and toString are the defaults from Any.
     * name, description and detail are var because init replaces them for known icon keys;
     * welfare_id, more_detail_url and status keep the values passed in.
     */
    class WelfareModel (
        val welfare_id : Int,
        var icon : String,
        var name : String,
        var description : String,
        val more_detail_url: String,
        val status : String,
        var detail: WelfareDetail?
    ) {


        // These two initializers are declared above init, so they run before it; moved below init,
        // they would reset the values it just set.
        var welfareNumber: String = ""
        // Stays 0, Android's null resource id, when no case in init matches, and welfareNumber
        // likewise stays empty.
        var wfImageLogo: Int = 0

        // Runs once per construction, after the constructor properties are set; for the four known
        // keys the passed name, description and detail are overwritten, so changing what is shown
        // means editing these branches.
        init {
            // Exact, case-sensitive string match. For example, icon "icon3" sets welfareNumber to
            // "3", wfImageLogo to R.drawable.icon3, and the third name, description and detail,
            // while "Icon3" or "icon5" falls to else and leaves everything as passed.
            when(icon) {
                "icon1" -> {
                    // The number is the key's digit as text and is kept in step with the drawable
                    // chosen on the next line.
                    welfareNumber = "1"
                    wfImageLogo = R.drawable.icon1
                    name = "ขอรับการสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก"
                    description = "มีภาวะยากลำบาก เช่น ฐานะยากจน ถูกทอดทิ้ง ถูกทำร้ายร่างกาย ไม่มีผู้ดูแล"
                    // Arguments are positional: wfForyou, then wfRequirement, then wfStep. Each is
                    // multi-line text built with "\n" and concatenation, so numbered items appear
                    // on separate lines.
                    detail = WelfareDetail(
                        "กรมกิจการผู้สูงอายุจะพิจารณาให้ความช่วยเหลือผู้สูงอายุตามแต่ละกรณี อาทิ พาไปตรวจสุขภาพ ให้คำแนะนำ ปรึกษา พาไปดำเนินคดี ฟื้นฟูร่างกายจิตใจ ฝึกอาชีพ หรือ การให้เงินช่วยเหลือ เป็นต้น โดยในส่วนของการให้เงินช่วยเหลือแบ่งออกเป็น 2 ประเภท ได้แก่ \n1. ให้เงินช่วยเหลือครั้งละไม่เกิน 500 บาท \n2. ให้เงินสนับสนุนการจัดที่พักอาศัย อาหาร และเครื่องนุ่งห่ม ครั้งละไม่เกิน 2,000 บาท 3 ครั้ง/ปี"
                        ,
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
                "icon2" -> {
                    // Makes the same four assignments as the icon1 branch, with number "2"; its
                    // texts are single literals with embedded "\n" rather than concatenated
                    // pieces.
                    welfareNumber = "2"
                    wfImageLogo = R.drawable.icon2
                    name = "ขอรับการปรับสภาพแวดล้อมและสิ่งอำนวยความสะดวกของผู้สูงอายุให้เหมาะสมและปลอดภัย"
                    description = "มีฐานะยากจน และ มีที่อยู่อาศัยที่ไม่เหมาะสม และไม่ปลอดภัย"
                    detail = WelfareDetail(
                        "กรมกิจการผู้สูงอายุสนับสนุนค่าใช้จ่ายในการดำเนินงานปรับปรุงที่พักอาศัยในส่วนต่าง ๆ วงเงินไม่เกิน 22,500 บาท ดังนี้\n- ค่าใช้จ่ายซ่อมแซมบ้านพักผู้สูงอายุ สำหรับผู้สูงอายุเป็นค่าวัสดุและค่าตอบแทน ผู้ช่วยเหลือ (แรงงาน) แห่งละไม่เกิน 20,000 บาท\n- ค่าบริหารจัดการ เช่น ค่าจ้าง หรือ ค่าบริหารจัดการอย่างอื่นที่เกี่ยวข้อง 2,500 บาท"
                        ,
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n2. สัญชาติไทย\n3. มีฐานะยากจน มีที่อยู่อาศัยหรือสภาพแวดล้อมไม่เหมาะสมและไม่ปลอดภัย",
                        "1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อ สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)\n2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ\n3. เจ้าหน้าที่ทำการตรวจสถานที่เพื่อคัดเลือกบ้านพักอาศัยที่ตรงตามเงื่อนไข\n4. ผู้สูงอายุส่งเอกสารยินยอมให้ทำการปรับปรุงบ้านพักอาศัย\n5. เจ้าหน้าที่เริ่มการปรับปรุงบ้านพักอาศัย\n"
                    )
                }
                "icon3" -> {
                    // Makes the same four assignments with number "3"; the first detail text is
                    // one line, and the step text is concatenated like icon1's.
                    welfareNumber = "3"
                    wfImageLogo = R.drawable.icon3
                    name = "ขอรับการสงเคราะห์ในการสนับสนุนการจัดการศพผู้สูงอายุตามประเพณี"
                    description = "สามารถติดต่อรับสิทธิได้ที่ พมจ.ทั่วประเทศ หรือสำนักเขตกรุงเทพฯ"
                    detail = WelfareDetail(
                        "กรมกิจการสนับสนับสนุนค่าใช้จ่ายในการจัดการศพผู้สูงอายุตามประเพณีเป็นจำนวนเงิน 2,000 บาท",
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n2. สัญชาติไทย\n3. ไม่มีญาติ หรือ มีญาติแต่มีฐานะยากจนไม่สามารถจัดการศพตามประเพณีได้",
                        "1. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุนำเอกสารหลักฐาน ได้แก่ สำเนาบัตรประชาชน บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุ และใบมรณบัตร มายื่นที่หน่วยงานที่ให้บริการ (ภายใน 30 วันนับตั้งแต่วันที่ออกใบมรณบัตร)\n" +
                                "- กรุงเทพมหานคร: สำนักงานเขต สังกัดกรุงเทพมหานคร\n" +
                                "- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์จังหวัด (พมจ.), ที่ว่าการอำเภอ, องค์การบริหารส่วนตำบล (อบต.), เทศบาล หรือเมืองพัทยา\n" +
                                "2. เจ้าหน้าที่ตรวจสอบสิทธิจากฐานข้อมูลจปฐ.\n" +
                                "3. เจ้าหน้าที่ลงตรวจเยี่ยมบ้าน และครอบครัว (เฉพาะกรณีผู้เสียชีวิตไม่อยู่ในฐานข้อมูลจปฐ.)\n" +
                                "4. เจ้าหน้าที่แจ้งผลการพิจารณา\n" +
                                "5. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุมารับเงินช่วยเหลือ"
                    )
                }


                "icon4" -> {
                    // The last known key; another icon needs its own branch here and a matching
                    // drawable, otherwise it falls to else with an empty number and logo 0.
                    welfareNumber = "4"
                    wfImageLogo = R.drawable.icon4
                    name = "ขอรับบริการศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ"
                    description = "ไร้บ้าน ยากไร้ ถูกทารุณกรรม ถูกทอดทิ้ง หรือไม่สามารถอยู่กับครอบครัวได้"
                    detail = WelfareDetail(
                        "ศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ จะรับผู้สูงอายุที่ประสบปัญหา เช่น ขาดผู้อุปการะเลี้ยงดู ไม่สามารถ ประกอบอาชีพเลี้ยงตนเองได้ ไม่มีที่อยู่อาศัย ฐานะยากจน เข้ามาดูแลโดยไม่คิดค่าบริการ",
                        "1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป\n2. สัญชาติไทย\n3. เป็นผู้สูงอายุที่ประสบปัญหา อาทิ ยากจน ไม่มีลูกหลานเลี้ยงดู หรือ โดนทารุณกรรมเป็นต้น",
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


                else -> {}
            }
        }
    }

    /**
     * All three fields are var, so a detail built in init can still be edited afterwards; as a
     * data class, equality compares all three strings.
     */
    data class WelfareDetail(
        var wfForyou: String,
        var wfRequirement: String,
        var wfStep: String
    )

    // POST HEALTH SERVICES
    // ====================================================
    data class HealthRequestModel(
        val token: String
    )

    /**
     * Only message is nullable; the text fields and the emergency contact are non-null Strings,
     * and the benefit and disability entries are non-null Booleans.
     */
    data class HealthResultModel(
        val success: Boolean,
        val message: String?,
        // สุขภาพของผู้สูงอายุ
        val drug_allergy: String,
        val disabled_explain : String,
        val right_etc_specify : String,
        val congenital_disease: String,
        val hospital: String,
        val contact_name : String,
        val contact_lastname : String,
        val contact_relationship : String,
        val contact_tel : String,
        // สิทธิประโยชน์ที่ผู้สูงอายุได้รับ
        val is_disabled : Boolean,
        val right_own_treatment : Boolean,
        val right_kharatchakan : Boolean,
        val right_ratwisahakit : Boolean,
        val right_pakansukaparb : Boolean,
        val right_social_security: Boolean,
        val right_etc : Boolean
    )
}
