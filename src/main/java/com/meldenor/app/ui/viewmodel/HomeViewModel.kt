package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.toModel
import com.meldenor.app.data.local.HomeCache
import com.meldenor.app.data.repository.ContentRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class HomeViewModel(private val repo: ContentRepository = ContentRepository()) : ViewModel() {
    private val _state = MutableStateFlow<HomeUi>(HomeUi.Loading)
    private var lastLoadedAt = 0L
    val state: StateFlow<HomeUi> = _state.asStateFlow()
    private val _category = MutableStateFlow(CategoryUi())
    val category: StateFlow<CategoryUi> = _category.asStateFlow()
    private var categoryJob: Job? = null
    private var homeJob: Job? = null

    init {
        // عند تبدّل المستخدم: تُلغى التحميلات الجارية وتُفرَّغ الحالة فوراً حتى لا
        // تظهر بيانات الحساب السابق، ثم يُعرض الكاش المحلي لهذا الحساب (إن وُجد)
        // ويُعاد التحميل.
        viewModelScope.launch {
            ApiClient.sessionStore().userFlow
                .map { it?.id }
                .distinctUntilChanged()
                .collectLatest { uid ->
                    homeJob?.cancel()
                    categoryJob?.cancel()
                    _state.value = HomeUi.Loading
                    _category.value = CategoryUi()
                    // Zeroing this makes the next refreshIfStale call go through at once, rather
                    // than being held back by the previous account's load time.
                    lastLoadedAt = 0L
                    val cached = uid?.let { HomeCache.read(it) }
                    // حارس سباق (race guard): تجاهل الكاش إن لم يعد المستخدم الحالي
                    // في SessionStore هو نفسه بعد قراءة الكاش.
                    if (ApiClient.sessionStore().getUser()?.id != uid) return@collectLatest
                    // Showing the cache as Ready makes the load() below keep it on screen if the
                    // fetch fails, instead of switching to Error.
                    if (cached != null) _state.value = HomeUi.Ready(cached)
                    load() // دائماً — عندنا أو لا
                }
        }
    }

    /**
     * If data is already shown, it stays visible during the reload, and a failure leaves it in
     * place rather than showing Error.
     */
    fun load() { val showing = _state.value as? HomeUi.Ready
        if (showing == null) _state.value = HomeUi.Loading
        homeJob?.cancel()
        homeJob = viewModelScope.launch {
            val uid = ApiClient.sessionStore().getUser()?.id
            var r = repo.home()
            // One retry after 1.5 s; a second failure is final.
            if (r.isFailure) { delay(1500); r = repo.home() }
            // تحقق بعد كل تعليق متسلسل (تحميل ثم إعادة محاولة بعده): أي انتقال بين
            // الحسابات في أي لحظة خلال هذا — لا يقتصر الخطر عند بداية load().
            if (ApiClient.sessionStore().getUser()?.id != uid) return@launch
            r.onSuccess {
                _state.value = HomeUi.Ready(it)
                lastLoadedAt = System.currentTimeMillis()
                uid?.let { id -> HomeCache.write(id, it) }
            }.onFailure { ex -> if (showing == null) _state.value = HomeUi.Error(ex.message ?: "تعذّر تحميل الصفحة الرئيسية.") }
        }
    }
    // إعادة تحميل صامتة فقط إن مضى على آخر تحميل minAgeMs على الأقل.
    fun refreshIfStale(minAgeMs: Long = 5000L) {
        // The timestamp is set before the request, so calls within minAgeMs are dropped even if
        // this refresh later fails.
        if (System.currentTimeMillis() - lastLoadedAt < minAgeMs) return
        lastLoadedAt = System.currentTimeMillis()
        homeJob?.cancel()
        homeJob = viewModelScope.launch { val uid = ApiClient.sessionStore().getUser()?.id
            repo.home().onSuccess {
                if (ApiClient.sessionStore().getUser()?.id != uid) return@launch
                _state.value = HomeUi.Ready(it)
                uid?.let { id -> HomeCache.write(id, it) }
            }.onFailure { ex -> if (_state.value !is HomeUi.Ready && ApiClient.sessionStore().getUser()?.id == uid) _state.value = HomeUi.Error(ex.message ?: "تعذّر تحميل الصفحة الرئيسية.") } }
    }
    /**
     * Reselecting the current key does nothing. "all" is never fetched: it just clears the
     * category state.
     */
    fun selectCategory(key: String) { if (key == _category.value.key && key != "all") return; categoryJob?.cancel(); if (key == "all") { _category.value = CategoryUi(); return }; _category.value = CategoryUi(key, loading = true)
        categoryJob = viewModelScope.launch { val uid = ApiClient.sessionStore().getUser()?.id
            // A result is dropped if the user picked another key or the account changed while it
            // was loading.
            repo.category(key).onSuccess { if (_category.value.key == key && ApiClient.sessionStore().getUser()?.id == uid) _category.value = CategoryUi(key, items = it.items.map { s -> s.toModel() }) }
                .onFailure { ex -> if (_category.value.key == key && ApiClient.sessionStore().getUser()?.id == uid) _category.value = CategoryUi(key, error = ex.message ?: "تعذّر تحميل هذا التصنيف.") } }
    }
}
