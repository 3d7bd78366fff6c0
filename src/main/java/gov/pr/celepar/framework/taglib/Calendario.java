package gov.pr.celepar.framework.taglib;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders a month calendar as buttons in a table, one row per week from Monday to Sunday; clicks
 * call the generated JavaScript function enviar.
 */
public class Calendario extends TagSupport {

    private static final long serialVersionUID = -5669410206308022468L;

    /**
     * Data atual, usada como padrao de mes e ano e para destacar o dia de
     * hoje no calendario; tomada de novo a cada uso do tag.
     */
    private Calendar calendarOfNow;

    /**
     * Objeto que sera utilizado para mostrar o calendario em determinado mes e
     * ano setados por parametro.
     */
    private Calendar calendarOfParameter = Calendar.getInstance();

    /**
     * Mes que sera apresentado no calendario; sem valor, o mes atual.
     */
    private Integer mes;

    /**
     * Ano que sera apresentado no calendario; sem valor, o ano atual.
     */
    private Integer ano;

    /**
     * Link para aonde sera mandado a requisicao.
     */
    private String link = "#";

    private String estilo = "";

    public void setAno(int ano) {
        this.ano = ano;
    }

    public void setMes(int mes) {
        // Takes a month from 1 to 12 and stores it zero-based as Calendar expects, e.g. 3 becomes
        // 2 for March.
        this.mes = mes - 1;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEstilo(String estilo) {
        this.estilo = estilo;
    }

    /**
     * The day must be set to 1 before geraDiasDoMes reads DAY_OF_WEEK, because the weekday of the
     * first day decides how many blank cells come first.
     */
    public int doStartTag() throws JspException {
        StringBuffer sf = new StringBuffer();
        try {
            JspWriter out = pageContext.getOut();

            /*
             * Inicializa o objeto Calendar no primeiro dia do mes e ano
             * configurados.
             */
            calendarOfNow = Calendar.getInstance();
            inicializaCalendario(1, mes != null ? mes : calendarOfNow.get(Calendar.MONTH),
                    ano != null ? ano : calendarOfNow.get(Calendar.YEAR));

            /*
             * Todas as funcoes atualizarao o StringBuffer que serahh escrito
             * no final deste TAG.
             */
            geraStyle(sf);
            // The script expects document.forms[0] to exist around the tag, and the hidden fields
            // it fills are written right after it.
            geraScript(sf);
            sf.append("<table border='0' cellpadding='0' cellspacing='0'>");
            geraCabecalho(sf);
            geraDiasDoMes(sf);
            sf.append("</table>");

            // Escreve na tela o StringBuffer contendo o calendario.
            out.print(sf.toString());
        } catch (IOException ioe) {
            throw new JspException("Erro ao gerar calendario.", ioe);
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Inicializa o Calendario conforme os parametros passados. Dia, mes e ano
     * serao inseridos no objeto Calendar para sua configuracao. Para mostrar
     * corretamente os dias no Calendario o dia deve ser 1.
     * 
     * @param dia
     *            Dia a ser adicionado no Calendario
     * @param mes
     *            Mes a ser adicionado no Calendario
     * @param ano
     *            Ano a ser adicionado no Calendario
     */
    public void inicializaCalendario(int dia, int mes, int ano) {
        calendarOfParameter.set(Calendar.DATE, dia);
        calendarOfParameter.set(Calendar.MONTH, mes);
        calendarOfParameter.set(Calendar.YEAR, ano);
    }

    private void geraStyle(StringBuffer sf) {
        sf.append("<link href='" + estilo + "' "
                + "rel='stylesheet' type='text/css'" + "/>");
    }

    /**
     * Escreve a funcao Javascript enviar, chamada todas as vezes que um botao
     * do calendario for clicado, e os campos ocultos que ela preenche antes de
     * submeter o formulario para o link configurado.
     */
    private void geraScript(StringBuffer sf) {
        sf.append("<script language='javascript'>");

        sf.append("  function enviar(tipoBotao, dia) {");
        sf
                .append("    document.forms[0].calendarioAction.value=tipoBotao;");
        sf.append("    document.forms[0].diaCalendario.value=dia;");
        // link goes into the script unescaped, so a quote in it breaks the generated JavaScript.
        sf.append("    document.forms[0].action='" + link + "';");
        sf.append("    document.forms[0].submit();");
        sf.append("  }");

        sf.append("</script>");
        sf.append("<input type='hidden' name='diaCalendario'>");
        sf.append("<input type='hidden' name='calendarioAction'>");

    }

    private void geraCabecalho(StringBuffer sf) {

        /* Construcao do cabecalho do calendario (Dias da semana) */
        sf.append("   <tr>");
        sf.append("      <td>" + this.getBotaoCabecalho("2a") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("3a") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("4a") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("5a") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("6a") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("S") + "</td>");
        sf.append("      <td>" + this.getBotaoCabecalho("D") + "</td>");
        sf.append("   </tr>");
    }

    /**
     * Dependendo do mes escolhido, sera gerado um calendario diferente, ou
     * seja, o numero de dias que sera mostrado dependera do mes, e sera neste
     * metodo que a escolha sera feita. Nenhum dos atributos desta classe deveram
     * ser alterados.
     * 
     */
    private void geraDiasDoMes(StringBuffer sf) {
        // Ultimo dia do mes parametrizado, ou seja, serah decidido qual serah
        // o final dos dias da coluna
        int ultimoDiaDoMes = calendarOfParameter
                .getActualMaximum(Calendar.DAY_OF_MONTH);

        // Dia/Coluna inicial do calendario, ou seja, qual dos dias da semana
        // iniciarah o primeiro dia do mes.
        int diaDaSemanaInicial = calendarOfParameter
                .get(Calendar.DAY_OF_WEEK);

        // Qual dos dias da semana os dias do mes se encontram
        // (segunda-feira, terca-feira, etc). Seraah usado para ajudar no
        // loop
        int diaDaSemana = Calendar.MONDAY;

        // Loop que cuidara de dar os papeis dos dias para cara hora imprimir
        // estes valores.
        for (int dia = 1; dia <= ultimoDiaDoMes; dia++) {

            // Each time diaDaSemana comes back to Monday a new row opens; Sunday closes it.
            if (diaDaSemana == Calendar.MONDAY) {
                sf.append("   <tr>");
            }

            if (diaDaSemana == Calendar.MONDAY
                    || diaDaSemana == Calendar.TUESDAY
                    || diaDaSemana == Calendar.WEDNESDAY
                    || diaDaSemana == Calendar.THURSDAY
                    || diaDaSemana == Calendar.FRIDAY) {
                // O primeiro dia pode nao iniciar na segunda-feira, entao
                // sao criadas colunas vazias anteriores a ele
                if (diaDaSemana != diaDaSemanaInicial && dia == 1) {
                    // Blank cells before day 1: dia is decremented so the loop's increment repeats
                    // day 1, and only the column advances. Example: when the first day is a
                    // Wednesday, Monday and Tuesday are left blank.
                    sf.append("      <td></td>");
                    dia--;
                    diaDaSemana = diaDaSemana + 1;
                } else {
                    // Trata o resto dos dias da semana em uma coluna
                    sf.append("      <td>" + this.getBotao(dia, diaDaSemana)
                            + "</td>");
                    diaDaSemana = diaDaSemana + 1;
                }
            } else if (diaDaSemana == Calendar.SATURDAY) {
                if (diaDaSemana != diaDaSemanaInicial && dia == 1) {
                    sf.append("      <td></td>");
                    dia--;
                    // Saturday always moves on to Sunday, the last column of the row.
                    diaDaSemana = Calendar.SUNDAY;
                } else {
                    sf.append("      <td>" + this.getBotao(dia, diaDaSemana)
                            + "</td>");
                    diaDaSemana = Calendar.SUNDAY;
                }
            } else if (diaDaSemana == Calendar.SUNDAY) {
                // Domingo fecha a linha da semana
                sf.append("      <td>" + this.getBotao(dia, diaDaSemana)
                        + "</td>");
                sf.append("    </tr>");
                // SUNDAY + 1 equals MONDAY in Calendar, so the cycle restarts on the next row.
                diaDaSemana = diaDaSemana + 1;
            }
        }
    }

    private String getBotaoCabecalho(String valor) {

        return ("<input name='btnCabecalho' "
                + "type='button' value=' "
                + valor
                + "  ' "
                + "class='diasemana' "
                + "onClick=\"javascript:enviar('inserirDiasDaColuna', '" + valor + "')\"/>");

    }

    // Botao utilizado para preencher o calendario.
    private String getBotao(int dia, int diaDaSemana) {
        // Days below 10 are zero-padded for display, e.g. 5 becomes "05"; enviar still gets the
        // unpadded number.
        String strDia = "" + dia;
        if (dia < 10) {
            strDia = "0" + dia;
        }
        String estiloBotao = "dia";

        if (diaDaSemana == Calendar.SATURDAY || diaDaSemana == Calendar.SUNDAY) {
            estiloBotao = "diafinalsemana";
        }

        // Today's highlight overrides the weekend style.
        if (dia == calendarOfNow.get(Calendar.DAY_OF_MONTH)
                && calendarOfParameter.get(Calendar.MONTH) == calendarOfNow.get(Calendar.MONTH)
                && calendarOfParameter.get(Calendar.YEAR) == calendarOfNow.get(Calendar.YEAR)) {
            estiloBotao = "diahoje";
        }

        return ("<input name='btnDia' " + "type='button' value=' " + strDia
                + "  ' " + "class='" + estiloBotao + "' "
                + "onClick=\"javascript:enviar('inserirDiaDaSemana', '" + dia
                + "')\"/>");
    }
}
