/*
 * Models a paged response as nested beans: the outer class carries count, page, code and msg
 * together with a list of DataBean entries, and each DataBean holds one report. The classes hold
 * data only, with getters and setters and no checks, so whatever fills them decides every value,
 * including whether data or any String is null.
 */
package com.ft.analysis.obj;

import java.util.List;

public class UrineDataNew {

    /**
     * count, page, code and msg are stored exactly as given; count is independent of the size of
     * data.
     */
    private int count;
    private int page;
    private int code;
    private String msg;

    /**
     * Held by reference: setData keeps the caller's list and getData returns that same list, so a
     * change made through either is seen by both. It is null until setData is called.
     */
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so a DataBean needs no enclosing UrineDataNew instance and can be built and used on
     * its own.
     */
    public static class DataBean {
        private int id;
        /**
         * reportid and examtime are kept as Strings, so no format is parsed or checked here.
         */
        private String reportid;
        private String examtime;
        private int userid;
        private int sgmark;
        /**
         * sg is the only double in the entry, while ph just below is an int, so ph holds only
         * whole values.
         */
        private double sg;
        private int phmark;
        private int ph;
        /**
         * promark, pro and prolevel show the pattern repeated for leu, nit, ery, glu, ket, ubil
         * and ubc: an int mark, the value itself as a String and an int level. sg and ph have a
         * mark but no level.
         */
        private int promark;
        private String pro;
        private int prolevel;
        private int leumark;
        private String leu;
        private int leulevel;
        private int nitmark;
        private String nit;
        private int nitlevel;
        private int erymark;
        private String ery;
        private int erylevel;
        /**
         * vc also has a String value and a level, but its mark, vcmark, is declared last, after
         * normal.
         */
        private String vc;
        private int vclevel;
        /**
         * emid sits between the vc and glu groups and has no mark or level alongside it.
         */
        private int emid;
        private int glumark;
        private String glu;
        private int glulevel;
        private int ketmark;
        private String ket;
        private int ketlevel;
        private int ubilmark;
        private String ubil;
        private int ubillevel;
        private int ubcmark;
        private String ubc;
        private int ubclevel;

        /**
         * normal is a single int for the whole entry, not part of any one item's mark, value and
         * level group.
         */
        private int normal;
        private int vcmark;
        /**
         * Accessors are not in declaration order; each getter returns its field and each setter
         * assigns it directly, with no checks.
         */
        public int getUbillevel() {
            return ubillevel;
        }

        public void setUbillevel(int ubillevel) {
            this.ubillevel = ubillevel;
        }

        public int getKetmark() {
            return ketmark;
        }

        public void setKetmark(int ketmark) {
            this.ketmark = ketmark;
        }

        public int getVclevel() {
            return vclevel;
        }

        public void setVclevel(int vclevel) {
            this.vclevel = vclevel;
        }

        public int getNitlevel() {
            return nitlevel;
        }

        public void setNitlevel(int nitlevel) {
            this.nitlevel = nitlevel;
        }

        public int getNormal() {
            return normal;
        }

        public void setNormal(int normal) {
            this.normal = normal;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getLeumark() {
            return leumark;
        }

        public void setLeumark(int leumark) {
            this.leumark = leumark;
        }

        public String getGlu() {
            return glu;
        }

        /**
         * String values such as glu are stored as given, null included; no trimming or parsing
         * happens here.
         */
        public void setGlu(String glu) {
            this.glu = glu;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUbcmark() {
            return ubcmark;
        }

        public void setUbcmark(int ubcmark) {
            this.ubcmark = ubcmark;
        }

        public int getSgmark() {
            return sgmark;
        }

        public void setSgmark(int sgmark) {
            this.sgmark = sgmark;
        }

        public int getUbilmark() {
            return ubilmark;
        }

        public void setUbilmark(int ubilmark) {
            this.ubilmark = ubilmark;
        }

        public String getUbc() {
            return ubc;
        }

        public void setUbc(String ubc) {
            this.ubc = ubc;
        }

        public String getVc() {
            return vc;
        }

        public void setVc(String vc) {
            this.vc = vc;
        }

        public String getKet() {
            return ket;
        }

        public void setKet(String ket) {
            this.ket = ket;
        }

        public int getVcmark() {
            return vcmark;
        }

        public void setVcmark(int vcmark) {
            this.vcmark = vcmark;
        }

        public String getLeu() {
            return leu;
        }

        public void setLeu(String leu) {
            this.leu = leu;
        }

        public int getUbclevel() {
            return ubclevel;
        }

        public void setUbclevel(int ubclevel) {
            this.ubclevel = ubclevel;
        }

        public String getReportid() {
            return reportid;
        }

        public void setReportid(String reportid) {
            this.reportid = reportid;
        }

        public int getErylevel() {
            return erylevel;
        }

        public void setErylevel(int erylevel) {
            this.erylevel = erylevel;
        }

        public String getExamtime() {
            return examtime;
        }

        public void setExamtime(String examtime) {
            this.examtime = examtime;
        }

        public int getPhmark() {
            return phmark;
        }

        public void setPhmark(int phmark) {
            this.phmark = phmark;
        }

        public int getKetlevel() {
            return ketlevel;
        }

        public void setKetlevel(int ketlevel) {
            this.ketlevel = ketlevel;
        }

        public int getProlevel() {
            return prolevel;
        }

        public void setProlevel(int prolevel) {
            this.prolevel = prolevel;
        }

        public int getNitmark() {
            return nitmark;
        }

        public void setNitmark(int nitmark) {
            this.nitmark = nitmark;
        }

        public double getSg() {
            return sg;
        }

        /**
         * The setter takes a double to match the field, so storing sg involves no rounding or
         * conversion.
         */
        public void setSg(double sg) {
            this.sg = sg;
        }

        public int getEmid() {
            return emid;
        }

        public void setEmid(int emid) {
            this.emid = emid;
        }

        public int getErymark() {
            return erymark;
        }

        public void setErymark(int erymark) {
            this.erymark = erymark;
        }

        public String getEry() {
            return ery;
        }

        public void setEry(String ery) {
            this.ery = ery;
        }

        public int getPromark() {
            return promark;
        }

        public void setPromark(int promark) {
            this.promark = promark;
        }

        public int getGlulevel() {
            return glulevel;
        }

        public void setGlulevel(int glulevel) {
            this.glulevel = glulevel;
        }

        public String getUbil() {
            return ubil;
        }

        public void setUbil(String ubil) {
            this.ubil = ubil;
        }

        public String getNit() {
            return nit;
        }

        public void setNit(String nit) {
            this.nit = nit;
        }

        public String getPro() {
            return pro;
        }

        public void setPro(String pro) {
            this.pro = pro;
        }

        public int getLeulevel() {
            return leulevel;
        }

        public void setLeulevel(int leulevel) {
            this.leulevel = leulevel;
        }

        public int getGlumark() {
            return glumark;
        }

        public void setGlumark(int glumark) {
            this.glumark = glumark;
        }

        public int getPh() {
            return ph;
        }

        /**
         * Takes an int to match the field, so a caller holding a fractional value must convert it
         * before calling.
         */
        public void setPh(int ph) {
            this.ph = ph;
        }
    }
}
