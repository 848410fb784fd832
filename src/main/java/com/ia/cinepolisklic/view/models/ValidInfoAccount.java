/*
 * Carries a password, its confirmation and three separate string fields dia, mes and ano, all set
 * once in the constructor and only read afterwards; the class compares or checks nothing itself,
 * so any validation happens in its callers.
 */
package com.ia.cinepolisklic.view.models;

public class ValidInfoAccount {
    private String password;
    private String confirmPassword;
    private String dia;
    private String mes;
    private String ano;

    public ValidInfoAccount(String password, String confirmPassword, String dia, String mes, String ano) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getDia() {
        return dia;
    }

    public String getMes() {
        return mes;
    }

    public String getAno() {
        return ano;
    }
}
