// Stand-in for Google Play Billing v5/v6 (com.android.billingclient.api, not served here): the
// parameter objects of launchBillingFlow, queryProductDetails and queryPurchasesAsync, with
// their builders.
package com.android.billingclient.api

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        /**
         * Unlike the Play Billing builder, this one has no setOfferToken, so no subscription offer
         * can be chosen; the stub's launchBillingFlow reads only the product id of the first
         * entry.
         */
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails): Builder = apply { this.productDetails = productDetails }
            fun build(): ProductDetailsParams =
                ProductDetailsParams(requireNotNull(productDetails) { "ProductDetails is required" })
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>): Builder =
            apply { list = productDetailsParamsList.toList() }
        fun build(): BillingFlowParams {
            require(list.isNotEmpty()) { "Details of the products must be provided." }
            return BillingFlowParams(list)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId: String? = null
            private var productType: String? = null
            fun setProductId(productId: String): Builder = apply { this.productId = productId }
            fun setProductType(productType: String): Builder = apply { this.productType = productType }
            fun build(): Product = Product(
                requireNotNull(productId) { "Product id must be provided." },
                requireNotNull(productType) { "Product type must be provided." },
            )
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<Product> = emptyList()
        fun setProductList(productList: List<Product>): Builder = apply { list = productList.toList() }
        fun build(): QueryProductDetailsParams {
            require(list.isNotEmpty()) { "Product list cannot be empty." }
            return QueryProductDetailsParams(list)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType: String? = null
        fun setProductType(productType: String): Builder = apply { this.productType = productType }
        fun build(): QueryPurchasesParams =
            QueryPurchasesParams(requireNotNull(productType) { "Product type must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
