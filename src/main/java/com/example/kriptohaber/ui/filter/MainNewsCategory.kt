/*
 * Lists the main news tabs, each carrying its display texts: tab label, search-field hint,
 * filter-button text and header subtitle. ALL prompts for a general filter; the others each name
 * their own asset type.
 */
package com.example.kriptohaber.ui.filter

enum class MainNewsCategory(
    val label: String,
    val searchHint: String,
    val triggerLabel: String,
    val subtitle: String
) {
    ALL("TUMU", "Tum haberlerde ara...", "Filtre Sec", "Sword Signal ile piyasanin nabzi"),
    CRYPTO("KRIPTO", "Kripto haberlerinde ara...", "Coin Sec", "Kripto haber akisi ve piyasa gelismeleri"),
    MACRO("MAKRO", "Makro haberlerinde ara...", "Makro Sec", "Makro veri, merkez bankasi ve jeopolitik akis"),
    STOCKS("HISSE", "Hisse haberlerinde ara...", "Hisse Sec", "Sirket, ETF ve hisse odakli akis"),
    COMMODITIES("EMTIA", "Emtia haberlerinde ara...", "Emtia Sec", "Altin, gumus, petrol ve emtia gundemi")
}
